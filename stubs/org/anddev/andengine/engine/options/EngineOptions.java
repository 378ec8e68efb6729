// Stand-in for AndEngine's EngineOptions: the 2D engine is a renderer and is not rebuilt; the app
// reads only the screen orientation from it.
package org.anddev.andengine.engine.options;

public class EngineOptions {
	public enum ScreenOrientation {
		LANDSCAPE, PORTRAIT
	}
}
