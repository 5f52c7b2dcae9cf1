/*
 * Worker that drains a shared Vector of QueuedEvent items, runs each through the EventProcessor's
 * procedure caller and hands the captured rows to the event callback. The queue is locked for
 * every read and write and notified after each poll so other threads sharing it can proceed. While
 * no session exists it sleeps half a second per pass. A failed event gets a null callback result
 * and, unless it is itself a log event, an error log event queued for loggerName.
 */
package DalmeRa;

import java.util.Vector;

class EventQueueRunner implements Runnable {

  private EventProcessor processor;

  private Vector queue = null;

  private String loggerName = null;

  /**
   * Checked at the top of each pass, so setting it ends the loop after the current event.
   */
  public boolean stopped = false;

  public EventQueueRunner(EventProcessor processor, Vector queue, String loggerName) {
    this.processor = processor;
    this.queue = queue;
    this.loggerName = loggerName;
  }

  public void run() {
    QueuedEvent ev = null;

    int count = 0;

    // gives up after 20 empty polls in a row
    while( !stopped && count < 20 ) {
      ev = null;

      // Without a session events stay queued, and the empty-poll counter does not advance.
      if( processor.getSession() != null ) {
        synchronized( queue ) {
          if( queue.size() > 0 ) {
            ev = (QueuedEvent) queue.get( 0 );
            queue.removeElementAt( 0 );
          }
          else {
            count++;
            // Each wait lasts up to 100 ms, so the limit amounts to roughly two seconds of idling.
            ThreadUtil.waitOn( queue, 100 );
          }
          ThreadUtil.notifyOn( queue );
        }

        if( ev == null )
          continue;

        // Any event resets the idle count, so only consecutive empty polls end the thread.
        count = 0;

        try {
          ResultCollector collector = new ResultCollector(null);
          // Capture mode keeps the produced rows so they can be passed to the callback.
          collector.setCapture(true);

          Caller caller = processor.createCaller(collector, null, null);
          ( (ProcedureCaller) caller ).getContext().options.enabled = true;

          processor.prepare(caller, new RowImpl(ev.input));
          ( (ProcedureCaller) caller ).call(ev.name);

          Vector data = collector.getRows();

          if( ev.callback != null )
            ev.callback.onResult(data);
        }
        catch( Exception ex ) {
          if( ev.callback != null )
            ev.callback.onResult(null);

          // Failures of log events are not logged again, which prevents a chain of log events; the
          // error entry goes to the back of the same queue.
          if( !ev.type.toLowerCase().equals("log") && loggerName != null && !loggerName.equals("") ) {
            Item log = new Item();
            log.setAttribute("message", "Exception caused when trying to execute the event " + ev.name + ".\n" + ParseException.describe(ex));
            log.setAttribute("type", "error");
            log.setAttribute("timestamp", TimeUtil.now());

            QueuedEvent logev = new QueuedEvent(loggerName, "log", log, null);

            synchronized( queue ) {
              queue.add(logev);
              ThreadUtil.notifyOn(queue);
            }
          }
        }
      }
      else {
        try {
          Thread.sleep(500);
        }
        catch( Exception ex ) {
          // An interrupt during the sleep ends the loop.
          break;
        }
      }
    }
  }
}
