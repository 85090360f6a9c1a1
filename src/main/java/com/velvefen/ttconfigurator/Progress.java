package com.velvefen.ttconfigurator;

/**
 * Interface for progress updating and finishing task
 */
public interface Progress {

    void setPercent(int percent);

    void setIndeterminate(boolean indeterminateFlag);

    /**
     * Ends the task; the flag tells whether it completed successfully.
     */
    void done(boolean finishedOK);
}
