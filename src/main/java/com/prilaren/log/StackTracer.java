/*
 * Takes a snapshot of the current thread's stack and finds the caller's frame in it. The caller's
 * position is found once and kept in the static callerOffset for every later capture.
 */
package com.prilaren.log;

class StackTracer
{
    private static String className = StackTracer.class.getName();
    private static int callerOffset = -1;
    
    protected StackTraceElement[] stackTrace = null;
    protected int callerIndex = -1;
    
    private StackTracer()
    {
    }

    protected static StackTracer capture()
    {
        StackTracer tracer = new StackTracer();
        
        tracer.stackTrace = Thread.currentThread().getStackTrace();
        
        // Find position of caller by scanning StackTrace() once.
        if ((callerOffset < 0) && (null != tracer.stackTrace))
        {
            for (int cc=0; cc<tracer.stackTrace.length; cc++)
            {
                if (tracer.stackTrace[cc].getClassName().equals(className))
                {
                    // The caller is three frames below the first frame of this class.
                    callerOffset = (cc + 3);
                    break;
                }
            }
        }
        
        // If no frame matched, callerOffset stays -1 and this yields -1. A match at index 2 gives
        // offset 5, so a 5-element stack also yields -1.
        tracer.callerIndex = (null != tracer.stackTrace)
                                && (tracer.stackTrace.length > callerOffset)
                           ? callerOffset 
                           : -1;
        
        return tracer;
    }
    
}
