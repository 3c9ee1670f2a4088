/* Stand-in for libmlbase.so, the device's media base library that KKLive.loadSo loads with System.load: it only has to load. */
int mlbase_loaded(void) { return 1; }
