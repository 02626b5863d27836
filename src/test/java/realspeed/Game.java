/*
 * Starts the game inside a headless MicroEmulator host loaded by a class loader of its own, then
 * lets tests press keys, paint frames and read or write the canvas's private fields by reflection.
 * Every call that changes game state goes through onHost, which queues a Runnable with
 * callSerially and blocks until it has run, so test steps never overlap a paint. until polls a
 * condition every 20 ms for states the game reaches over time. The constructor must finish before
 * anything else, since it fills midlet and canvas.
 */
package realspeed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * One start of realspeed.Midlet in MicroEmulator's headless host, as a handset starts it. Host
 * and game load in a class loader of their own, so each start begins with fresh static state.
 * Keys and extra frames run on the host's event thread, in turn with the host's own paints.
 */
final class Game {

	/**
	 * Key codes as the host reports them: negative codes for game and soft keys, and POUND as the
	 * character code of '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, POUND = 35;

	private final ClassLoader loader;
	final Object midlet;
	final Object canvas;
	/** Messages the host showed, such as the URLs handed to platformRequest. */
	final List<String> messages = new ArrayList<String>();

	Game(String rms) throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("microedition.platform", "MicroEmulator-2.0");
		List<URL> path = new ArrayList<URL>();
		// Prefers the surefire.test.class.path property and falls back to java.class.path when
		// that property is unset.
		for(String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
			path.add(new File(entry).toURI().toURL());
		// Using the system loader's parent skips the application class path, so host and game
		// classes load anew here and share no statics with the test's own copies.
		loader = new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
		Class<?> listener = hostClass("org.microemu.app.ui.MessageListener");
		callStatic(hostClass("org.microemu.app.ui.Message"), "addListener",
				Proxy.newProxyInstance(loader, new Class<?>[] {listener}, (proxy, method, args) -> {
					if(method.getName().equals("showMessage"))
						synchronized(messages) {
							messages.add((String) args[2]);
						}
					return null;
				}));
		callStatic(hostClass("org.microemu.app.Headless"), "main", (Object) new String[] {
			"--resizableDevice", "240", "320", "--appclassloader", "system", "--rms", rms, "realspeed.Midlet"});
		Field instance = hostClass("realspeed.Midlet").getField("instance");
		Object started = null, shown = null;
		// Polls every 20 ms for up to 10 s, first for the static instance that the Midlet
		// constructor sets and then for the displayable that its startApp made current. If time
		// runs out, midlet or canvas stays null.
		for(long end = System.currentTimeMillis() + 10000L; shown == null && System.currentTimeMillis() < end; Thread.sleep(20L))
			if((started = instance.get(null)) != null)
				shown = invoke(callStatic(hostClass("javax.microedition.lcdui.Display"), "getDisplay", started), "getCurrent");
		midlet = started;
		canvas = shown;
	}

	Object display() {
		return callStatic(hostClass("javax.microedition.lcdui.Display"), "getDisplay", midlet);
	}

	Object current() {
		return invoke(display(), "getCurrent");
	}

	/** Makes a displayable current on the host, as another screen of the handset would. */
	void show(Object displayable) throws InterruptedException {
		invoke(display(), "setCurrent", displayable);
		until(2000L, () -> current() == displayable);
		// An empty callSerially returns only once the event thread has worked through what was
		// queued ahead of it.
		onHost(() -> {});
	}

	/** Runs r on the host's event thread and waits for it. */
	void onHost(Runnable r) {
		CountDownLatch done = new CountDownLatch(1);
		invoke(display(), "callSerially", (Runnable) () -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		try {
			// Ten seconds bound a stuck event thread. A timeout or an interrupt fails the test as
			// an AssertionError.
			if(!done.await(10, TimeUnit.SECONDS))
				throw new AssertionError("the host's event thread did not answer");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private Object displayAccess() {
		// Keys go in through the host's MIDletAccess for this MIDlet rather than straight to the
		// canvas.
		Object access = callStatic(hostClass("org.microemu.MIDletBridge"), "getMIDletAccess", midlet);
		return invoke(access, "getDisplayAccess");
	}

	void press(int key) {
		onHost(() -> invoke(displayAccess(), "keyPressed", key));
	}

	void release(int key) {
		onHost(() -> invoke(displayAccess(), "keyReleased", key));
	}

	/**
	 * Each key is pressed and released in its own event-thread turn, in order. Use press and
	 * release apart to hold a key across frames.
	 */
	void key(int... keys) {
		for(int key : keys) {
			press(key);
			release(key);
		}
	}

	/** Paints n more frames on an off-screen image, each one tick of the game, and returns it. */
	Object frames(int n) {
		// A fresh 240x320 image is made on each call, and all n paints go into it one after
		// another in a single event-thread turn.
		Object image = callStatic(hostClass("javax.microedition.lcdui.Image"), "createImage", 240, 320);
		onHost(() -> {
			for(int i = 0; i < n; i++)
				invoke(canvas, "paint", invoke(image, "getGraphics"));
		});
		return image;
	}

	/** Colour of the pixel at (x, y) of an image from frames. */
	int pixel(Object image, int x, int y) {
		int[] rgb = new int[1];
		invoke(image, "getRGB", rgb, 0, 1, x, y, 1, 1);
		// Masks off the alpha byte so results compare with plain 0xRRGGBB colours.
		return rgb[0] & 0xffffff;
	}

	/** Waits up to ms milliseconds, while the host paints, for the game to reach a state. */
	void until(long ms, BooleanSupplier state) throws InterruptedException {
		// Checks first and then sleeps 20 ms. It fails with "timed out" only once the deadline has
		// passed and the state still does not hold.
		for(long end = System.currentTimeMillis() + ms; !state.getAsBoolean(); Thread.sleep(20L))
			if(System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
	}

	/** Intro animation, a key, and the splash the key opens, to name entry. */
	void toNameEntry() throws InterruptedException {
		// 52 frames run the intro through before SELECT. State 10 is name entry, which is reached
		// after the splash.
		frames(52);
		key(SELECT);
		until(10000L, () -> i("screenState") == 10);
	}

	/** Name entry confirmed as it stands, to the main menu. */
	void toMenu() throws InterruptedException {
		toNameEntry();
		// SOFT_RIGHT confirms the name, and the menu is up at once with no wait.
		key(SOFT_RIGHT);
	}

	/** From the main menu: track select, the race loaded, and its countdown. */
	void toRace() throws InterruptedException {
		// Assumes the menu cursor is on entry 0. The first SELECT opens track select and the
		// second starts the race. gamePhase 0 follows the countdown.
		key(SELECT, SELECT);
		until(2000L, () -> i("screenState") == 0);
		until(7000L, () -> i("gamePhase") == 0);
	}

	/** Moves the boat to a track position, the roadside phases with it, to shorten a race. */
	void moveTo(int position) {
		set("trackPos", position);
		set("lastPhaseTrackPos", (long) position);
	}

	Object get(String name) {
		try {
			return field(name).get(canvas);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	int i(String name) {
		Object value = get(name);
		// Booleans read as 1 or 0 and any Number is narrowed to int, so flags, shorts and longs
		// compare the same way.
		return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
	}

	void set(String name, Object value) {
		// Writes on the event thread so that a change lands between paints, never during one.
		onHost(() -> {
			try {
				field(name).set(canvas, value);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	private Field field(String name) {
		try {
			// Only fields declared by the canvas's own class are found, not inherited ones.
			Field f = canvas.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	Class<?> hostClass(String name) {
		try {
			return loader.loadClass(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a method of target by name and argument count. */
	static Object invoke(Object target, String name, Object... args) {
		return call(target.getClass(), target, name, args);
	}

	static Object callStatic(Class<?> type, String name, Object... args) {
		return call(type, null, name, args);
	}

	private static Object call(Class<?> type, Object target, String name, Object... args) {
		// Walks from type up through its superclasses and takes the first declared method whose
		// name and parameter count match, ignoring parameter types. Overloads with the same count
		// go to whichever one getDeclaredMethods lists first.
		for(Class<?> c = type; c != null; c = c.getSuperclass())
			for(Method m : c.getDeclaredMethods())
				if(m.getName().equals(name) && m.getParameterTypes().length == args.length)
					try {
						m.setAccessible(true);
						// An exception thrown by the called method arrives wrapped in
						// InvocationTargetException and surfaces as an AssertionError.
						return m.invoke(target, args);
					} catch (ReflectiveOperationException e) {
						throw new AssertionError(e);
					}
		throw new AssertionError("no method " + name);
	}
}
