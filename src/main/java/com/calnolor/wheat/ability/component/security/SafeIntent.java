/*
 * Extends Intent so that reading an intent's action, data, flags and typed extras does not throw.
 * Each getter calls the Intent implementation in a try block and returns a fallback on any
 * Exception. The constructor copies the given intent and substitutes an empty Intent for null, so
 * the base is never null. Fallbacks depend on the value kind: primitive getters return the
 * caller's defaultValue, all arrays except boolean[] return an empty array, and action, scheme,
 * data string and identifier return an empty string. Bundles, lists, parcelables and the remaining
 * objects return null. Nothing is logged, so callers never see the failures.
 */
package com.calnolor.wheat.ability.component.security;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

public class SafeIntent extends Intent {

	/**
	 * Copies through Intent's copy constructor. For example, new SafeIntent(null).getAction()
	 * returns null from the empty base instead of throwing.
	 */
	public SafeIntent(Intent intent) {
		super((intent == null) ? new Intent() : intent);
	}

	/**
	 * Returns an empty string when reading throws, but a missing action still comes back as null
	 * from super, so callers must allow for both.
	 */
	@Override
	public String getAction() {
		try {
			return super.getAction();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Unlike the other array getters, a failure here yields null rather than an empty array.
	 */
	@Override
	public boolean[] getBooleanArrayExtra(String name){
		try {
			return super.getBooleanArrayExtra(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Falls back to the caller's default, so getBooleanExtra("k", true) answers true both when the
	 * key is absent and when reading the extras throws.
	 */
	@Override
	public boolean getBooleanExtra(String name, boolean defaultValue){
		try {
			return super.getBooleanExtra(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public Bundle getBundleExtra(String name){
		try {
			return super.getBundleExtra(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A failure gives a zero-length array, which callers cannot tell apart from a stored empty
	 * array, while an absent key still yields null from super.
	 */
	@Override
	public byte[] getByteArrayExtra(String name){
		try {
			return super.getByteArrayExtra(name);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	@Override
	public byte getByteExtra(String name, byte defaultValue){
		try {
			return super.getByteExtra(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public Set<String> getCategories(){
		try {
			return super.getCategories();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public char[] getCharArrayExtra(String name){
		try {
			return super.getCharArrayExtra(name);
		} catch (Exception e) {
			return new char[0];
		}
	}

	@Override
	public char getCharExtra(String name, char defaultValue){
		try {
			return super.getCharExtra(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public CharSequence[] getCharSequenceArrayExtra(String name){
		try {
			return super.getCharSequenceArrayExtra(name);
		} catch (Exception e) {
			return new CharSequence[0];
		}

	}

	@Override
	public ArrayList<CharSequence> getCharSequenceArrayListExtra(String name){
		try {
			return super.getCharSequenceArrayListExtra(name);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public CharSequence getCharSequenceExtra(String name){
		try {
			return super.getCharSequenceExtra(name);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public ComponentName getComponent(){
		try {
			return super.getComponent();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Uri getData(){
		try {
			return super.getData();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getDataString(){
		try {
			return super.getDataString();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public double[] getDoubleArrayExtra(String name){
		try {
			return super.getDoubleArrayExtra(name);
		} catch (Exception e) {
			return new double[0];
		}
	}

	@Override
	public double getDoubleExtra(String name, double defaultValue){
		try {
			return super.getDoubleExtra(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Null on failure, the same result as an intent that carries no extras.
	 */
	@Override
	public Bundle getExtras(){
		try {
			return super.getExtras();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns 0, meaning no flags are set, when reading the flags throws.
	 */
	@Override
	public int getFlags(){
		try {
			return super.getFlags();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public float[] getFloatArrayExtra(String name){
		try {
			return super.getFloatArrayExtra(name);
		} catch (Exception e) {
			return new float[0];
		}
	}

	@Override
	public float getFloatExtra(String name, float defaultValue){
		try {
			return super.getFloatExtra(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public String getIdentifier(){
		try {
			return super.getIdentifier();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public int[] getIntArrayExtra(String name){
		try {
			return super.getIntArrayExtra(name);
		} catch (Exception e) {
			return new int[0];
		}
	}

	@Override
	public int getIntExtra(String name, int defaultValue){
		try {
			return super.getIntExtra(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public ArrayList<Integer> getIntegerArrayListExtra(String name){
		try {
			return super.getIntegerArrayListExtra(name);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public long[] getLongArrayExtra(String name){
		try {
			return super.getLongArrayExtra(name);
		} catch (Exception e) {
			return new long[0];
		}
	}

	@Override
	public long getLongExtra(String name, long defaultValue){
		try {
			return super.getLongExtra(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public String getPackage(){
		try {
			return super.getPackage();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Parcelable[] getParcelableArrayExtra(String name){
		try {
			return super.getParcelableArrayExtra(name);
		} catch (Exception e) {
			return new Parcelable[0];
		}
	}

	@Override
	public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String name){
		try {
			return super.getParcelableArrayListExtra(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The generic result is cast at the call site after this method returns, so a mismatch between
	 * T and the stored value is not caught here.
	 */
	@Override
	public <T extends Parcelable> T getParcelableExtra(String name){
		try {
			return super.getParcelableExtra(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The scheme falls back to an empty string, while getPackage and getData fall back to null, so
	 * null checks alone do not cover every getter.
	 */
	@Override
	public String getScheme(){
		try {
			return super.getScheme();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public Serializable getSerializableExtra(String name){
		try {
			return super.getSerializableExtra(name);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public short[] getShortArrayExtra(String name){
		try {
			return super.getShortArrayExtra(name);
		} catch (Exception e) {
			return new short[0];
		}
	}

	@Override
	public short getShortExtra(String name, short defaultValue){
		try {
			return super.getShortExtra(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public Rect getSourceBounds(){
		try {
			return super.getSourceBounds();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String[] getStringArrayExtra(String name){
		try {
			return super.getStringArrayExtra(name);
		} catch (Exception e) {
			return new String[0];
		}
	}

	@Override
	public ArrayList<String> getStringArrayListExtra(String name){
		try {
			return super.getStringArrayListExtra(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null on failure matches the result for an absent key, so callers need only one null check.
	 */
	@Override
	public String getStringExtra(String name){
		try {
			return super.getStringExtra(name);
		} catch (Exception e) {
			return null;
		}
	}
}
