/*
 * Tree model that lives in an application context and schedules itself for purge once its last
 * tree model listener is removed. The constructor reads the purge delay in seconds from an
 * application parameter whose name subclasses supply, defaulting to 300, and looks up the shared
 * clean-up manager. Removing the last listener records the access time and schedules clean-up
 * under thisID and the subclass's scope, while adding a listener clears the access time. start and
 * stop only set the started flag.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUp;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;

import java.util.Date;

import javax.swing.event.TreeModelListener;

public abstract class ContextMappedTreeModel
  extends MappedTreeModel
  implements ContextCleanUp
{

  private long purgeDelay = ContextCleanUp.DEFAULT_PURGE_DELAY_MILLIS;

  private ContextCleanUpManager cleanupMan = null;

  private Date lastAccess = null;

  protected String thisID = null;

  protected boolean started = false;

  public ContextMappedTreeModel(ApplicationContext context, String id)
    throws ContextException
  {
    super(null);// instantiate a 'null' model

    this.thisID = id;

    // Seconds become milliseconds: the default 300 gives 300000, and the 1000L factor keeps the
    // product a long.
    purgeDelay = ContextFactory.parseIntParam(context, "application",
      getPurgeDelayParameterName(), 300) * 1000L;

    cleanupMan = (ContextCleanUpManager)ContextFactory.getContextObject(
      ContextCleanUpManager.ATTRIBUTE_NAME, ContextCleanUpManager.ATTRIBUTE_SCOPE, context);
  }

  protected abstract String getPurgeDelayParameterName();

  protected abstract String getContextScope();

  public void start(ApplicationContext context) throws ContextException
  {
    started = true;
  }

  public boolean isStarted()
  {
    return started;
  }

  public void stop()
  {
    started = false;
  }

  public void addTreeModelListener(TreeModelListener listener)
  {
    super.addTreeModelListener(listener);

    clearLastAccess();
  }

  public void removeTreeModelListener(TreeModelListener listener)
  {
    super.removeTreeModelListener(listener);

    // if this object has no listeners, then schedule itself for clean up
    if (listenerList.getListenerCount() == 0) {
      // update the access time before schedule the clean up
      setLastAccessTime();

      // schedule this object for clean up through the cleanup manager
      try {
        // Scheduling uses a new DefaultApplicationContext, and any Throwable is printed and
        // swallowed, so removing a listener does not throw.
        ApplicationContext context = new DefaultApplicationContext();

        cleanupMan.scheduleCleanUp(context, this.thisID, getContextScope(),
          this.purgeDelay, false);
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
    }

  }

  public void setLastAccessTime()
  {
    this.lastAccess = new Date();
  }

  public Date getLastAccessTime()
  {
    return this.lastAccess;
  }

  protected void clearLastAccess()
  {
    this.lastAccess = null;
  }

}
