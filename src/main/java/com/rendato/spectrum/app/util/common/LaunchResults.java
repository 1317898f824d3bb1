package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

/**
 * This class contains the basic results of launching an external application.
 */
public class LaunchResults implements Serializable {
   /**
    * The no-argument constructor leaves the code 0 and the three strings null.
    */
   public int returnCode;
   /**
    * This is separate from stderr and holds a message about launching the process.
    */
   public String error;
   public String stdout;
   public String stderr;
   // indicates whether the process has completed or not
   public boolean processComplete;
   // can be used for context, such as the object running the process
   public Object processObj;

   /**
    * Creates a new LaunchResults.
    */
   public LaunchResults() {
   }

   /**
    * Creates a new LaunchResults.
    *
    * @param returnCode the exit code from the process
    * @param error any possible error message
    * @param stdout the standard output from the process
    * @param stderr the standard error from the process
    */
   public LaunchResults(int returnCode, String error, String stdout, String stderr) {
      this.returnCode = returnCode;
      this.error = error;
      this.stdout = stdout;
      this.stderr = stderr;
   }
}
