// Stand-in for Google Play services tasks (com.google.android.gms.tasks.OnCompleteListener); the library is not
// served here. Told when a Task is complete.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
