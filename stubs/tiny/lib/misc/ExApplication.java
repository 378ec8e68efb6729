// Stand-in for the helper library's ExApplication: an Application that keeps its running instance,
// so code without a Context of its own (the engine's Config) can reach the application's.
package tiny.lib.misc;

import android.app.Application;

public class ExApplication extends Application {
	private static ExApplication instance;

	public static ExApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
