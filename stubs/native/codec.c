/* Stand-in for libcodec.so, the device's audio/video codec library that KKLive.loadSo loads with System.load: it only has to load. */
int codec_loaded(void) { return 1; }
