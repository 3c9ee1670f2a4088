/* Stand-in for libgame.so, the device library that ChatRoom loads with System.loadLibrary("game"): it only has to load. */
int game_loaded(void) { return 1; }
