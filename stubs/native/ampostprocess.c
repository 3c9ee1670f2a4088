/* Stand-in for libampostprocess.so, the device's video post-processing library that KKLive.loadSo loads with System.load: it only has to load. */
int ampostprocess_loaded(void) { return 1; }
