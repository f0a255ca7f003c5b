package com.albelia.app.core.di

import javax.inject.Qualifier

/** The OkHttp client that fetches download streams and the update file (no API interceptors). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class DownloadOkHttpClient
