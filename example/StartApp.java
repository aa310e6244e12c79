import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.ixvilio.mybuilding.MainActivity;
import com.ixvilio.mybuilding.config.ConfigModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (MainApplication, then MainActivity) under Robolectric, and does
 * what the JavaScript app does first: it looks at the native modules and components it can use and
 * reads ConfigModule's constants.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager host = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        ReactContext react = host.getCurrentReactContext();

        System.out.println("Native modules:");
        for (NativeModule module : react.getNativeModules()) {
            System.out.println("  " + module.getName());
        }
        System.out.println("Components:");
        for (String name : host.getViewManagerNames()) {
            System.out.println("  " + name);
        }
        System.out.println("ConfigModule constants:");
        System.out.println("  " + react.getNativeModule(ConfigModule.class).getConstants());
    }
}
