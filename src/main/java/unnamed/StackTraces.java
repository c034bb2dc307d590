/*
 * Stack helpers: getCallerDescriptions formats frames of the current thread's stack as
 * "SimpleClass.method(File.java:line)" strings, and exitProcess ends the JVM.
 */
package unnamed;

public class StackTraces {
    public static String[] getCallerDescriptions(int startFrame, int count) {
        String[] ret;
        // Frame 0 is this method itself, so startFrame counts outward from here. Callers add one
        // for each wrapper in between.
        StackTraceElement[] stackFrames = (new Throwable()).getStackTrace();
        // count is trimmed to the frames that exist past startFrame. Example: 5 frames, startFrame
        // 3 and count 4 give 2 entries. A startFrame past the end gives an empty array.
        if (count >= (stackFrames.length-startFrame)) {
            count = stackFrames.length-startFrame;
        }
        if (count < 0) {
            return new String[0];
        }
        ret = new String[count];
        for (int i=0 ; i<count ; ++i) {
            StackTraceElement frame = stackFrames[startFrame+i];
            String className = frame.getClassName();
            // Keeps only the simple class name, so "a.b.Outer$Inner" becomes "Outer$Inner".
            int lastDot = className.lastIndexOf('.');
            if (lastDot > 0) {
                className = className.substring(lastDot+1);
            }
            String sourceFileName = frame.getFileName();
            if (sourceFileName == null) {
                ret[i] = className+"."+frame.getMethodName()
                +"("+"unknown source"+")";
            } else {
                ret[i] = className+"."+frame.getMethodName()
                +"("+sourceFileName+":"+frame.getLineNumber()+")";
            }
        }
        return ret;
    }
    
    public static void exitProcess() {
        // Exits with status 1, which signals abnormal termination.
        System.exit(1);
    }
}
