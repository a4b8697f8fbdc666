/*
 * Wraps a FragmentActivity so that exceptions thrown by the framework during lifecycle callbacks,
 * input dispatch, intent access and a few queries are caught and logged through Logger instead of
 * propagating. Each override calls the matching super method inside a try block. On an Exception
 * it logs with TAG and returns a neutral value: false for boolean handlers, null for lookups, and
 * nothing for void callbacks. Only Exception subclasses are caught, so an Error still propagates.
 * Intents arriving through getIntent, setIntent and onActivityResult are wrapped in SafeIntent so
 * that reading their extras also fails softly. If super.onResume() throws, onResume additionally
 * calls forceCalled to mark the superclass call as made.
 */
package com.calnolor.wheat.ability.component.security;

import android.app.Activity;
import android.app.assist.AssistContent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 封装安全的Activity，捕获并记录各生命周期及常用方法中抛出的异常
 */
public class SafeFragmentActivity extends FragmentActivity {

	/**
	 * Log tag used by the overrides' info and error messages; forceCalled logs its reflection
	 * errors under a separate tag.
	 */
	public static final String TAG = "SafeFragmentActivity";

	/**
	 * Returning false on failure reports the key event as not consumed, so the framework treats it
	 * as unhandled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		try {
			return super.dispatchKeyEvent(event);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "dispatchKeyEvent exception", e);
			return false;
		}
	}

	/**
	 * Logs at info level on every touch dispatch before delegating, so this fires once per
	 * MotionEvent; on failure the event is reported as not handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		Logger.info(TAG,"dispatchTouchEvent");
		try {
			return super.dispatchTouchEvent(event);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "dispatchTouchEvent exception", e);
			return false;
		}
	}

	/**
	 * Looks the view up directly on the window rather than through super. It returns null both
	 * when the id is absent and when the lookup throws, so callers must null-check in either case.
	 */
	@Override
	public <T extends View> T findViewById(int id){
		try {
			return this.getWindow().findViewById(id);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "findViewById exception", e);
			return null;
		}
	}

	/**
	 * Logs before delegating, so finish requests appear in the log even when super.finish()
	 * throws.
	 */
	@Override
	public void finish(){
		Logger.info(TAG,"finish");
		try {
			super.finish();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "finish exception", e);
		}
	}

	@Override
	public void finishAffinity() {
		try {
			super.finishAffinity();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "finishAffinity exception", e);
		}
	}

	/**
	 * Null on failure, which callers cannot tell apart from an activity that was not started for a
	 * result.
	 */
	@Override
	public ComponentName getCallingActivity(){
		try {
			return super.getCallingActivity();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "getCallingActivity exception", e);
			return null;
		}
	}

	@Override
	public String getCallingPackage(){
		try {
			return super.getCallingPackage();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "getCallingPackage exception", e);
			return null;
		}
	}


	/**
	 * Builds a new SafeIntent on every call through Intent's copy constructor, so edits to the
	 * returned object do not reach the stored intent; use setIntent to replace it. If super
	 * throws, an empty Intent is wrapped, so this never returns null.
	 */
	@Override
	public Intent getIntent(){
		try {
			return new SafeIntent(super.getIntent());
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "getIntent exception", e);
			return new SafeIntent(new Intent());
		}
	}

	@Override
	public Uri getReferrer() {
		try {
			return super.getReferrer();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "getReferrer exception", e);
			return null;
		}
	}

	/**
	 * Returns null when the lookup throws, so callers that cast the result must handle null as
	 * well as an unknown key.
	 */
	@Override
	public Object getSystemService(String key) {
		try {
			return super.getSystemService(key);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "finishAffinity exception", e);
			return null;
		}
	}

	/**
	 * data is wrapped before it reaches super and the fragments. A null data becomes an empty
	 * Intent through SafeIntent's constructor, so result handlers receive a non-null intent even
	 * when the result carried none.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		try {
			super.onActivityResult(requestCode, resultCode, new SafeIntent(data));
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onActivityResult exception", e);
		}
	}

	@Override
	public void onBackPressed(){
		try {
			super.onBackPressed();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onBackPressed exception", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		try {
			super.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onConfigurationChanged exception", e);
		}
	}

	/**
	 * A throwing super.onCreate is only logged, so subclass code after this call still runs even
	 * though the framework's setup did not complete.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onCreate exception", e);
		}
	}

	@Override
	public CharSequence onCreateDescription() {
		try {
			return super.onCreateDescription();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onCreateDescription exception", e);
			return null;
		}
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onDestroy exception", e);
		}
	}

	/**
	 * Each key handler answers false when super throws, which marks the key as unhandled so it can
	 * go to other handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		try {
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onKeyDown exception", e);
			return false;
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event){
		try {
			return super.onKeyLongPress(keyCode, event);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onKeyLongPress exception", e);
			return false;
		}
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event){
		try {
			return super.onKeyMultiple(keyCode, repeatCount, event);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onKeyMultiple exception", e);
			return false;
		}
	}

	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event){
		try {
			return super.onKeyShortcut(keyCode, event);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onKeyShortcut exception", e);
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		try {
			return super.onKeyUp(keyCode, event);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onKeyUp exception", e);
			return false;
		}
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode,
			Configuration newConfig) {
		try {
			super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onMultiWindowModeChanged exception", e);
		}
	}

	/**
	 * The incoming intent is passed on unwrapped and is not stored. getIntent keeps returning the
	 * previous intent unless setIntent is also called.
	 */
	@Override
	public void onNewIntent(Intent intent){
		try {
			super.onNewIntent(intent);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onNewIntent exception", e);
		}
	}

	@Override
	public void onPause(){
		try {
			super.onPause();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onPause exception", e);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState){
		try {
			super.onPostCreate(savedInstanceState);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onPostCreate exception", e);
		}
	}

	@Override
	public void onPostResume() {
		try {
			super.onPostResume();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onPostResume exception", e);
		}
	}

	@Override
	public void onProvideAssistContent(AssistContent outContent) {
		try {
			super.onProvideAssistContent(outContent);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onProvideAssistContent exception", e);
		}
	}

	@Override
	public void onProvideAssistData(Bundle data) {
		try {
			super.onProvideAssistData(data);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onProvideAssistData exception", e);
		}
	}

	@Override
	public Uri onProvideReferrer() {
		try {
			return super.onProvideReferrer();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onProvideReferrer exception", e);
			return null;
		}
	}

	@Override
	public void onRestart(){
		try {
			super.onRestart();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onRestart exception", e);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onRestoreInstanceState exception", e);
		}
	}

	/**
	 * Only this callback follows the log with forceCalled; every other callback just logs and
	 * returns.
	 */
	@Override
	public void onResume(){
		try {
			super.onResume();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onResume exception", e);
			forceCalled();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onSaveInstanceState exception", e);
		}
	}

	@Override
	public void onStart(){
		try {
			super.onStart();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onStart exception", e);
		}
	}

	@Override
	public void onStateNotSaved() {
		try {
			super.onStateNotSaved();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onStateNotSaved exception", e);
		}
	}

	@Override
	public void onStop(){
		try {
			super.onStop();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onStop exception", e);
		}
	}

	/**
	 * False on failure reports the touch as not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		try {
			return super.onTouchEvent(event);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onKeyShortcut exception", e);
			return false;
		}
	}

	@Override
	public void onUserLeaveHint(){
		try {
			super.onUserLeaveHint();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onUserLeaveHint exception", e);
		}
	}

	@Override
	public void recreate(){
		try {
			super.recreate();
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "recreate exception", e);
		}
	}

	/**
	 * A null newIntent is stored as an empty Intent rather than null. Because the stored intent is
	 * already a SafeIntent, getIntent later wraps it a second time.
	 */
	@Override
	public void setIntent(Intent newIntent){
		try {
			super.setIntent(new SafeIntent(newIntent));
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "setIntent exception", e);
		}
	}

	@Override
	public boolean showAssist(Bundle args) {
		try {
			return super.showAssist(args);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "showAssist exception", e);
			return false;
		}
	}

	/**
	 * False on failure reads, to the caller, the same as no further matching activity being found.
	 */
	@Override
	public boolean startNextMatchingActivity(Intent intent){
		try {
			return super.startNextMatchingActivity(intent);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "startNextMatchingActivity exception", e);
			return false;
		}
	}

	// 通过反射将 Activity.mCalled 置为 true，避免 super.onResume() 异常后系统抛出未调用父类方法的异常
	private void forceCalled() {
		final String mCalledKey = "mCalled";
		Field mCalled = null;
		if (!TextUtils.isEmpty(mCalledKey)) {
			try {
				// Reads the field declared on Activity itself rather than on this class, because
				// getDeclaredField sees only the exact class named. Both kinds of failure are
				// logged and leave mCalled null.
				mCalled = Activity.class.getDeclaredField("mCalled");
			} catch (NoSuchFieldException e) {
				Logger.errorWithCause("ReflectionUtils", mCalledKey, e);
			} catch (Exception e) {
				Logger.errorWithCause("ReflectionUtils", ("getDeclaredField"), e);
			}
		} else {
			Logger.warn("ReflectionUtils", "getDeclaredField"
					+ " param klass or fieldName can not be null!");
		}
		if (mCalled != null) {
			// 提升该对象域的可见性
			mCalled.setAccessible(true);
			Boolean result = Boolean.TRUE;
			Modifier.isStatic(mCalled.getModifiers());
			try {
				// Writes TRUE on this instance; an access or argument error is logged and leaves
				// the field unchanged.
				mCalled.set(SafeFragmentActivity.this, result);
			} catch (IllegalAccessException e) {
				Logger.errorWithCause("ReflectionUtils", "IllegalAccessException", e);
			} catch (IllegalArgumentException e) {
				Logger.errorWithCause("ReflectionUtils", "IllegalArgumentException", e);
			}
		} else {
			// With no field found, nothing is written and the activity's state is left as it was.
			Logger.error(TAG, "forceCalled but field is null");
		}
	}

	/**
	 * The PersistableBundle variants of the lifecycle methods get the same catch-and-log handling
	 * as their single-argument forms.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		try {
			super.onCreate(savedInstanceState, persistentState);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onCreate exception", e);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		try {
			super.onPostCreate(savedInstanceState, persistentState);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onPostCreate exception", e);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
		try {
			super.onRestoreInstanceState(savedInstanceState, persistentState);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onRestoreInstanceState exception", e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		try {
			super.onSaveInstanceState(outState, outPersistentState);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "onSaveInstanceState exception", e);
		}
	}

	@Override
	public boolean startNextMatchingActivity(Intent intent, Bundle options) {
		try {
			return super.startNextMatchingActivity(intent, options);
		} catch (Exception e) {
			Logger.errorWithCause(TAG, "startNextMatchingActivity exception", e);
			return false;
		}
	}
}
