/* Stand-in for libandroidplat_{2.2,2.3,4.0,4.3}.so, the device's platform glue that KKLive.loadSo copies to platform/libandroidplat.so and loads: it only has to load. */
int androidplat_loaded(void) { return 1; }
