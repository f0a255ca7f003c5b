/*
 * Assisted factory contract that lets the androidx.hilt worker factory build a DownloadWorker from
 * WorkManager's runtime Context and WorkerParameters, while Dagger supplies the remaining
 * dependencies.
 */
package com.albelia.app.service;

import android.content.Context;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import dagger.assisted.AssistedFactory;

/**
 * A factory class for a {@link DownloadWorker}.
 */
@AssistedFactory
public interface DownloadWorker_AssistedFactory extends WorkerAssistedFactory<ListenableWorker> {
    @Override
    ListenableWorker create(
        Context appContext,
        WorkerParameters workerParams);
}
