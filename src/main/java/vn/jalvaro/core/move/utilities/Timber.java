/*
 * Routes log calls to a global list of planted Trees. Callers get a Tree from tag(). Its level
 * methods format the text and add any stack trace or caller position, then forward the line with
 * the tag to every tree planted so far. Until plant() has run, lines go nowhere.
 */
package vn.jalvaro.core.move.utilities;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Small logging facade in the manner of Timber: messages are handed to every planted Tree.
 * tag(...) returns a Tree that stamps its tag on each line; the detail* variants prefix the
 * caller's class, method and line.
 */
public class Timber {

    private static final List<Tree> FOREST = new ArrayList<>();
    /**
     * Copy-on-write snapshot of FOREST: rebuilt under the lock on each plant and read without
     * locking while logging, so a log call never sees a half-built list.
     */
    private static volatile Tree[] forestAsArray = new Tree[0];

    protected Timber() {
    }

    /**
     * Adds a tree; every later log line reaches it.
     */
    public static void plant(Tree tree) {
        if (tree == null) {
            throw new NullPointerException("tree == null");
        }
        synchronized (FOREST) {
            FOREST.add(tree);
            forestAsArray = FOREST.toArray(new Tree[FOREST.size()]);
        }
    }

    /**
     * A tree that logs with the given tag through all planted trees.
     */
    public static Tree tag(final String tag) {
        return new Tree() {
            @Override
            protected void log(int priority, String ignored, String message, Throwable t) {
                // Reads the current snapshot on each call, so trees planted after tag() was called
                // still receive this tree's lines.
                for (Tree tree : forestAsArray) {
                    tree.log(priority, tag, message, t);
                }
            }
        };
    }

    /**
     * Error without a tag.
     */
    public static void e(String message, Object... args) {
        tag(null).e(message, args);
    }

    public static abstract class Tree {

        public void v(String message, Object... args) {
            prepareLog(Log.VERBOSE, null, message, args);
        }

        public void d(String message, Object... args) {
            prepareLog(Log.DEBUG, null, message, args);
        }

        public void i(String message, Object... args) {
            prepareLog(Log.INFO, null, message, args);
        }

        public void w(String message, Object... args) {
            prepareLog(Log.WARN, null, message, args);
        }

        public void e(String message, Object... args) {
            prepareLog(Log.ERROR, null, message, args);
        }

        public void e(Throwable t) {
            prepareLog(Log.ERROR, t, null);
        }

        public void detailDebug(Object... parts) {
            prepareLog(Log.DEBUG, null, detail(parts));
        }

        public void detailInfo(Object... parts) {
            prepareLog(Log.INFO, null, detail(parts));
        }

        public void detailWarning(Object... parts) {
            prepareLog(Log.WARN, null, detail(parts));
        }

        public void detailError(Object... parts) {
            prepareLog(Log.ERROR, null, detail(parts));
        }

        private void prepareLog(int priority, Throwable t, String message, Object... args) {
            // Formatting happens only when there are arguments, so a message containing % with no
            // args is logged literally.
            if (message != null && args != null && args.length > 0) {
                message = String.format(message, args);
            }
            if (t != null) {
                // e(Throwable) has no message, so the stack trace alone becomes the text.
                message = message == null ? Log.getStackTraceString(t) : message + "\n" + Log.getStackTraceString(t);
            }
            log(priority, null, message, t);
        }

        /**
         * "Class.method():line" of the caller, then the parts separated by spaces.
         */
        private static String detail(Object... parts) {
            StringBuilder builder = new StringBuilder();
            for (StackTraceElement element : new Throwable().getStackTrace()) {
                if (!element.getClassName().startsWith(Timber.class.getName())) {
                    String className = element.getClassName();
                    builder.append(className.substring(className.lastIndexOf('.') + 1))
                            .append('.').append(element.getMethodName())
                            .append("():").append(element.getLineNumber());
                    break;
                }
            }
            if (parts != null) {
                for (Object part : parts) {
                    // Each part is preceded by a space and appended through String.valueOf, so a
                    // null part shows as null.
                    builder.append(' ').append(part);
                }
            }
            return builder.toString();
        }

        protected abstract void log(int priority, String tag, String message, Throwable t);
    }
}
