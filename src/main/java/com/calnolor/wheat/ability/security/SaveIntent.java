/*
 * Makes the typed extra getters overridden here fail soft: each override calls the platform getter
 * and, if that call throws, returns a fallback instead of passing the exception to the caller.
 * Scalar getters fall back to the caller's default value. Primitive, String and CharSequence array
 * getters fall back to a new empty array. Bundle, single-object, Parcelable array and ArrayList
 * getters fall back to null. Only a thrown exception triggers a fallback, so an absent key still
 * gives whatever the platform getter returns for it.
 */
package com.calnolor.wheat.ability.security;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The overrides apply only when the object's runtime class is this one; code holding a plain
 * Intent gets the platform behaviour.
 */
public class SaveIntent extends Intent {
    @Override
    public boolean[] getBooleanArrayExtra(String name) {
        // The catch covers any Exception raised by the platform read, including failures while
        // reading the extras; Errors are not caught and still propagate.
        try {
            return super.getBooleanArrayExtra(name);
        } catch (Exception e) {
            // An empty array, not null, marks a failed read here, while an absent key yields null
            // from the platform getter. A caller that tests only for null will therefore treat a
            // failed read as a present but empty value.
            return new boolean[0];
        }
    }

    @Override
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        try {
            return super.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
            // For scalars the fallback equals what the platform returns for a missing key, so
            // callers cannot tell a failed read from an absent one; for example
            // getBooleanExtra("x", true) gives true in both cases.
            return defaultValue;
        }
    }

    @Override
    public Bundle getBundleExtra(String name) {
        try {
            return super.getBundleExtra(name);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] getByteArrayExtra(String name) {
        try {
            return super.getByteArrayExtra(name);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    @Override
    public byte getByteExtra(String name, byte defaultValue) {
        try {
            return super.getByteExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public char[] getCharArrayExtra(String name) {
        try {
            return super.getCharArrayExtra(name);
        } catch (Exception e) {
            return new char[0];
        }
    }

    @Override
    public char getCharExtra(String name, char defaultValue) {
        try {
            return super.getCharExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public CharSequence[] getCharSequenceArrayExtra(String name) {
        try {
            return super.getCharSequenceArrayExtra(name);
        } catch (Exception e) {
            return new CharSequence[0];
        }
    }

    @Override
    public ArrayList<CharSequence> getCharSequenceArrayListExtra(String name) {
        try {
            return super.getCharSequenceArrayListExtra(name);
        } catch (Exception e) {
            // ArrayList getters fall back to null rather than an empty list, unlike the array
            // getters.
            return null;
        }
    }

    @Override
    public CharSequence getCharSequenceExtra(String name) {
        try {
            return super.getCharSequenceExtra(name);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public double[] getDoubleArrayExtra(String name) {
        try {
            return super.getDoubleArrayExtra(name);
        } catch (Exception e) {
            return new double[0];
        }
    }

    @Override
    public double getDoubleExtra(String name, double defaultValue) {
        try {
            return super.getDoubleExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public float[] getFloatArrayExtra(String name) {
        try {
            return super.getFloatArrayExtra(name);
        } catch (Exception e) {
            return new float[0];
        }
    }

    @Override
    public float getFloatExtra(String name, float defaultValue) {
        try {
            return super.getFloatExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public int[] getIntArrayExtra(String name) {
        try {
            return super.getIntArrayExtra(name);
        } catch (Exception e) {
            return new int[0];
        }
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        try {
            return super.getIntExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public ArrayList<Integer> getIntegerArrayListExtra(String name) {
        try {
            return super.getIntegerArrayListExtra(name);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long[] getLongArrayExtra(String name) {
        try {
            return super.getLongArrayExtra(name);
        } catch (Exception e) {
            return new long[0];
        }
    }

    @Override
    public long getLongExtra(String name, long defaultValue) {
        try {
            return super.getLongExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public Parcelable[] getParcelableArrayExtra(String name) {
        try {
            return super.getParcelableArrayExtra(name);
        } catch (Exception e) {
            // Unlike the other array getters, the Parcelable array getter falls back to null
            // rather than an empty array.
            return null;
        }
    }

    @Override
    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String name) {
        try {
            return super.getParcelableArrayListExtra(name);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public <T extends Parcelable> T getParcelableExtra(String name) {
        try {
            // With generics erased, the cast to the caller's T happens at the caller's assignment,
            // outside this try, so a ClassCastException there is not caught.
            return super.getParcelableExtra(name);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Serializable getSerializableExtra(String name) {
        try {
            return super.getSerializableExtra(name);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public short[] getShortArrayExtra(String name) {
        try {
            return super.getShortArrayExtra(name);
        } catch (Exception e) {
            return new short[0];
        }
    }

    @Override
    public short getShortExtra(String name, short defaultValue) {
        try {
            return super.getShortExtra(name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public String[] getStringArrayExtra(String name) {
        try {
            return super.getStringArrayExtra(name);
        } catch (Exception e) {
            return new String[0];
        }
    }

    @Override
    public ArrayList<String> getStringArrayListExtra(String name) {
        try {
            return super.getStringArrayListExtra(name);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (Exception e) {
            return null;
        }
    }
}
