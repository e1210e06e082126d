package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;

/**
 * The one type of the screens' track info task field, so that a stream, asset or remote task can
 * be kept there and cancelled. execute takes a String URI or an AssetFileDescriptor, alone or in
 * an array of one; the result goes to the task's listener on the main thread.
 */
abstract class TrackInfoTask3 extends AsyncTask<Object, Void, Object> {
}
