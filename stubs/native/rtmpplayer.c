/* Stand-in for librtmpplayer.so, the device's RTMP player library that KKLive.loadSo loads with System.load: it only has to load. */
int rtmpplayer_loaded(void) { return 1; }
