/*
 * Holds one Mapper implementation, taken from InstanceHolder when the class initialises, and a
 * Delegate whose value and apply forward to it on each call.
 */
package numeric;

import kotlin.jvm.internal.DefaultConstructorMarker;
import provider.InstanceHolder;

import java.io.Serializable;

public abstract class Mapper {
    private static final Mapper instance;
    /**
     * Built before instance is set, since static initialisers run in text order; it reads instance
     * only when its methods are called.
     */
    public static final Mapper.Delegate delegate = new Mapper.Delegate(null);

    public static final Mapper getInstance() {
        return instance;
    }

    public abstract int value();

    public abstract int apply(int value);

    static {
        instance = InstanceHolder.implementation.defaultMapper();
    }

    public static final class Delegate extends Mapper implements Serializable {

        @Override
        public int value() {
            return Mapper.getInstance().value();
        }

        @Override
        public int apply(int value) {
            return Mapper.getInstance().apply(value);
        }

        private Delegate() {
        }

        public Delegate(DefaultConstructorMarker marker) {
            this();
        }
    }
}
