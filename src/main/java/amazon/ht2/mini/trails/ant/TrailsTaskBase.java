package amazon.ht2.mini.trails.ant;

import amazon.ht2.mini.util.AntUtils;

import org.apache.commons.logging.Log;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Base for the Ant tasks. It logs a start banner, runs executeBody, and logs the elapsed time when
 * the body succeeds.
 */
public abstract class TrailsTaskBase extends Task {

    private Log log = null;
    
    public TrailsTaskBase() {
        // The log is created at construction, so it is already available in splashBody and
        // executeBody.
        this.log = AntUtils.getTaskLog(this);
    }
    
    public void execute() throws BuildException {
        long start = System.currentTimeMillis();
        
        // Splash
        splash(log);
        
        // Execute
        // Catch exceptions and fail cleanly, so the user sees a readable error
        // message instead of only a Java stack trace in the ANT output.
        try {
            executeBody();
        }        
        catch (Throwable ex) {
            if (log.isErrorEnabled()) {
                log.error("\n\nERROR! ERROR! ERROR! ERROR! ERROR! ERROR!");
                log.error("\n\n" + ex.getMessage());
                log.error("\n\nERROR! ERROR! ERROR! ERROR! ERROR! ERROR!");
            }
            throw new BuildException(ex);
        }

        // Finish
        long finish = System.currentTimeMillis();
        finish(finish - start, log);
    }

    /**
     * The task's work; any exception thrown here fails the build.
     */
    abstract protected void  executeBody() throws Exception;
    
    /**
     * Returns the name of the HappyTrails Product this Task belongs to.
     */
    abstract protected String getTrailsProductName();
    
    /**
     * Returns the name of this HappyTrails Task.
     */
    abstract protected String getTrailsTaskName();
    
    /**
     * Note: the subclass is responsible to ensure that this is in scope.
     */
    protected Log getLog() {
        return log;
    }
    
    protected void splashBody(final Log log) {
        ; // Subclasses override if needed.
    }
    
    /**
     * @param milliseconds how long the task took to complete.
     */
    private void finish(long milliseconds, Log log) {
        if (log.isInfoEnabled()) {
            log.info(getTaskLogPrefix() + "Finished. (" +milliseconds + " ms)");
        }
    }
    
    private void splash(Log log) {
        if (log.isInfoEnabled()) {
            log.info(getTaskLogPrefix() + "Starting:");
        }
        
        splashBody(log);
    }
    
    private String getTaskLogPrefix() {
        // Example: HappyTrails 2.0 (MiniTrails) &lt;ht2b:bootpath /&gt; Task 
        return getTrailsProductName() + " " + getTrailsTaskName() + " Task ";
    }
}
