package cz.quatano.android.lib.utils;

public final class VariableUtils {

    /**
     * Boolean class to comfort {@link Boolean} (capital b) limitation and behaviour.
     * <p>
     * Allow you to use variable directly inside inlined classes.
     */
    public static final class Boolean {
        /**
         * A final reference to this holder can be captured by an anonymous class while value still
         * changes.
         */
        public boolean value = false;
    }

}
