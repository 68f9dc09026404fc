import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The phone of the tests: MicroEmulator started headless in this JVM with the project's device,
 * running a MIDlet through its own class loader as a phone does. Each test class runs in a JVM of
 * its own (see the pom), so the emulator is started once per class.
 */
final class Phone {

    private Phone() {
    }

    /** Starts the MIDlet with file record stores under target/test-home/<name>, fresh. */
    static MIDlet start(String midlet, String name) throws Exception {
        // Each class gets its own, emptied home, so file record stores start with no records and
        // no class sees another's.
        File home = new File("target/test-home/" + name);
        delete(home);
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
        // Headless.main is not relied on to block: the loop below waits up to 10 s for the MIDlet,
        // and null comes back if none started.
        org.microemu.app.Headless.main(new String[] {"--logCallLocation", "false", "--rms", "file",
                "--device", "device/device.xml", midlet});
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(100);
        }
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Waits up to 10 s for the MIDlet to have ended; true when it has. */
    static boolean ended(MIDlet midlet) throws Exception {
        // The context is gone once the MIDlet has been destroyed.
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            Thread.sleep(100);
        }
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** Goes back to LMX's start form, as from a later screen. */
    static void toStartForm() throws Exception {
        display().setCurrent((Displayable) get(midlet(), "form"));
        waitFor("Form", "LM MIDP Sample");
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to 20 s for the current screen to be of the given class (simple name) and title. */
    static Displayable waitFor(String className, String text) throws Exception {
        // 200 tries 100 ms apart, 20 s; a null text matches any title.
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d != null && d.getClass().getSimpleName().equals(className) && (text == null || text(d).contains(text))) {
                return d;
            }
            Thread.sleep(100);
        }
        Displayable d = current();
        throw new AssertionError("waited for " + className + " \"" + text + "\", have "
                + (d == null ? null : d.getClass().getSimpleName() + " \"" + text(d) + "\""));
    }

    /** The title and all texts of a screen: an alert's string, a form's items, a list's entries. */
    static String text(Displayable d) throws Exception {
        // String.valueOf turns a null title into "null"; passing it straight to the StringBuffer
        // constructor would throw.
        StringBuffer text = new StringBuffer(String.valueOf(d.getTitle()));
        if (d instanceof javax.microedition.lcdui.Alert) {
            text.append('\n').append(((javax.microedition.lcdui.Alert) d).getString());
        } else if (d instanceof javax.microedition.lcdui.Form) {
            javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) d;
            for (int i = 0; i < form.size(); i++) {
                javax.microedition.lcdui.Item item = form.get(i);
                text.append('\n').append(item.getLabel() == null ? "" : item.getLabel());
                if (item instanceof javax.microedition.lcdui.StringItem) {
                    text.append(((javax.microedition.lcdui.StringItem) item).getText());
                } else if (item instanceof javax.microedition.lcdui.TextField) {
                    text.append(((javax.microedition.lcdui.TextField) item).getString());
                }
            }
        } else if (d instanceof javax.microedition.lcdui.List) {
            javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) d;
            for (int i = 0; i < list.size(); i++) {
                text.append('\n').append(list.getString(i));
            }
        }
        return text.toString();
    }

    /** Fires the command of the current screen that has the given label, as its soft key does. */
    static void command(String label) throws Exception {
        Displayable d = current();
        if (d instanceof javax.microedition.lcdui.Alert) {
            // the thread that shows an alert sets its listener just after, well before a person's press
            Thread.sleep(200);
        }
        // getCommands is not public on Displayable, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(d);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            // The first command whose label is equal is fired; another with the same label is
            // never reached.
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        if (d instanceof javax.microedition.lcdui.List) {
            // an implicit list's select command, which the select key fires
            Command select = (Command) get(d, "selCommand");
            if (select != null && select.getLabel().equals(label)) {
                display().commandAction(select, d);
                return;
            }
        }
        if (d instanceof javax.microedition.lcdui.Alert && "Dismiss".equals(label)) {
            // The alert's own dismiss command, not in its command list, is fired as the alert's
            // default.
            display().commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, d);
            return;
        }
        throw new AssertionError("no command " + label + " on " + text(d));
    }

    /** Presses and releases a key. */
    static void key(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        // The pauses let the MIDlet's threads see the press before the release, and the release
        // before the next key.
        Thread.sleep(60);
        display().keyReleased(keyCode);
        Thread.sleep(60);
    }

    /** Holds a key down for the given time. */
    static void hold(int keyCode, long ms) throws Exception {
        display().keyPressed(keyCode);
        Thread.sleep(ms);
        display().keyReleased(keyCode);
        Thread.sleep(60);
    }

    /** Calls a method, or a static one when the target is a Class. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // The first method of that name whose parameters fit wins; two overloads of one arity that
        // both fit are taken in the order reflection lists them, which is not fixed.
        for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    // A Class target always means a static call, so methods of java.lang.Class
                    // itself cannot be called this way.
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A new object of a class of the running MIDlet, by the constructor that takes the arguments. */
    static Object make(String className, Object... args) throws Exception {
        for (java.lang.reflect.Constructor c : type(className).getDeclaredConstructors()) {
            if (fits(c.getParameterTypes(), args)) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className);
    }

    private static boolean fits(Class[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Only int, long and boolean are mapped to wrappers, so byte, short and char
            // parameters never fit a boxed argument; a null argument fits any parameter type, even
            // a primitive, which then fails in invoke.
            Class type = types[i] == int.class ? Integer.class : types[i] == long.class ? Long.class
                    : types[i] == boolean.class ? Boolean.class : types[i];
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static void set(Object target, String name, Object value) throws Exception {
        for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // Field.set unwraps the value; its wrapper must match the field's type, or widen
                // to it, e.g. a Character for a char.
                f.set(target instanceof Class ? null : target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(Object target, String name) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A class of the running MIDlet, as its own class loader holds it. */
    static Class type(String name) throws Exception {
        // Needs a running MIDlet; with none the loader lookup throws NullPointerException.
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    private static void delete(File file) {
        // null when the path is missing or not a directory, so such a path just gets the delete
        // below.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
