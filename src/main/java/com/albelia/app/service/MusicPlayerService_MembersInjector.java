/*
 * Dagger members injector that fills the playerFactory and audioEngine fields of a
 * MusicPlayerService. injectMembers takes one value from each provider and writes it through the
 * static per-field helpers. The two create overloads accept Dagger providers or javax.inject
 * providers, adapting the latter with Providers.asDaggerProvider.
 */
package com.albelia.app.service;

import com.albelia.app.player.AudioEngine;
import com.albelia.app.player.DreamBoxPlayerFactory;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MusicPlayerService_MembersInjector implements MembersInjector<MusicPlayerService> {
  private final Provider<DreamBoxPlayerFactory> playerFactoryProvider;

  private final Provider<AudioEngine> audioEngineProvider;

  public MusicPlayerService_MembersInjector(Provider<DreamBoxPlayerFactory> playerFactoryProvider,
      Provider<AudioEngine> audioEngineProvider) {
    this.playerFactoryProvider = playerFactoryProvider;
    this.audioEngineProvider = audioEngineProvider;
  }

  public static MembersInjector<MusicPlayerService> create(
      Provider<DreamBoxPlayerFactory> playerFactoryProvider,
      Provider<AudioEngine> audioEngineProvider) {
    return new MusicPlayerService_MembersInjector(playerFactoryProvider, audioEngineProvider);
  }

  public static MembersInjector<MusicPlayerService> create(
      javax.inject.Provider<DreamBoxPlayerFactory> playerFactoryProvider,
      javax.inject.Provider<AudioEngine> audioEngineProvider) {
    return new MusicPlayerService_MembersInjector(Providers.asDaggerProvider(playerFactoryProvider), Providers.asDaggerProvider(audioEngineProvider));
  }

  @Override
  public void injectMembers(MusicPlayerService instance) {
    // Fields are filled in a fixed order, player factory first; if the first provider throws,
    // audioEngine is left unset.
    injectPlayerFactory(instance, playerFactoryProvider.get());
    injectAudioEngine(instance, audioEngineProvider.get());
  }

  @InjectedFieldSignature("com.albelia.app.service.MusicPlayerService.playerFactory")
  public static void injectPlayerFactory(MusicPlayerService instance,
      DreamBoxPlayerFactory playerFactory) {
    // A plain field write, so the target field cannot be private and must be visible from this
    // package; any earlier value is overwritten.
    instance.playerFactory = playerFactory;
  }

  @InjectedFieldSignature("com.albelia.app.service.MusicPlayerService.audioEngine")
  public static void injectAudioEngine(MusicPlayerService instance, AudioEngine audioEngine) {
    // Called once per injectMembers call with a fresh value from audioEngineProvider; the helper
    // itself does not check for null.
    instance.audioEngine = audioEngine;
  }
}
