package app.engine

/** The engine settings base that ClientConfigHolder extends: Ktor's own. */
typealias EngineConfig = io.ktor.client.engine.HttpClientEngineConfig
