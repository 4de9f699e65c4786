/*
 * Stand-in for the camera SDK's audio and player libraries (libwebrtc_audio.so, libAVPlayer.so).
 * NativeAgent.LoadLibraries() only loads them; every native method lives in libQBase.so
 * (nativeagent.c), so these libraries carry no code of their own.
 */
int nativestub_empty_library = 0;
