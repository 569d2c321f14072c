/*
 * Gives each subclass a tag equal to its runtime simple class name and declares the callbacks for
 * unzip progress.
 */
package com.example.kingsunlibrary.utils;

public abstract class TaggedBase {
    protected String tag = getClass().getSimpleName();


    public interface UnzipListener {
        public void onStart() ;
        public void onProgress(int progress, int total);
        public void onComplete(String unZipName) ;
    }

}
