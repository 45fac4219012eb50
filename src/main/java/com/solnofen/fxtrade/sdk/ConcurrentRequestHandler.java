package com.solnofen.fxtrade.sdk;

/**
 * Handler class that allows developers to execute
 * multiple network requests and handle the success
 * or fail state of all of the requests at the conclusion of
 * all the requests.
 * 
 * Here's an example of how one might use this class:
 * 
 * <pre>
 * ConcurrentRequestHandler resetAndDepositHandler = new ConcurrentRequestHandler(
 *       true, // true if errors coming from any of the requests are fatal to the whole set of calls, false otherwise
 *       true, // false if you want this call to happen asynchronously, true if you are able to block the current thread
 *       new SynchronousCompletionHandler<Account>(client) { // helper class for turning an async API call into a synchronous operation, use only on non-ui/main thread
 *          protected void internalAwaitResponse() {
 *             client.createAccount(BigDecimal.valueOf(1000), TradingSystem.SYSTEM_2, "USD", this);
 *          }
 *       },
 *       new SynchronousCompletionHandler(client) {
 *          protected void internalAwaitResponse() {
 *             client.depositFunds(BigDecimal.valueOf(2000), "Deposit", this);
 *          }
 *       },
 *       new SynchronousCompletionHandler(client) {
 *          protected void internalAwaitResponse() {
 *             client.setAccountCurrency("GBP", this);
 *          }
 *       },
 *       new SynchronousCompletionHandler(client) {
 *          protected void internalAwaitResponse() {
 *             client.authenticateUser("user@example.com", "PASSWORD", this);
 *          }
 *       },
 *       ordersHandler = new SynchronousCompletionHandler<List<Order>>(client) {
 *          protected void internalAwaitResponse() {
 *              client.fetchOrders(this);
 *          }
 *       }) { // note: this inner class definition requires braces
 *    public void onSuccess() throws Exception {
 *       List<Order> orders = ordersHandler.getResponse();
 *       println("So far, so good! You currently have " + orders.size() + " open orders");
 *    }
 *
 *    public void onError(SynchronousCompletionHandler currentHandler, Exception error) {
 *       println("Something bad happened.");
 *       if (currentHandler == null) {
 *          println("This error occurred after the requests were completed.");
 *       }
 *       else {
 *          println("This error happened during " +  currentHandler.getRequestName() + " request.");
 *          error.printStackTrace();
 *       }
 *    }
 *   
 *
 * }; // note: the inner class definition requires braces + semicolon
 * 
 * // fire away...
 * resetAndDepositHandler.awaitResponses();
 * </pre>
 */
abstract public class ConcurrentRequestHandler {

   /**
    * Default Constructor
    * @param errorsFatal
    *    if any of the network calls throw an error, should
    *    the ConcurrentRequestHandler skip the success
    *    notification, or should it still send a success
    *    notification up to the consumer of the API so they
    *    can decide if a partial success is still ok?
    * @param blockThread
    *    normally you would execute the consequent network
    *    calls for each of the SynchronousCompletionHandlers
    *    on a thread other than the main Android UI thread.
    *    However, for example when dealing with automation tests
    *    you might not want the side affects of executing the 
    *    network calls on some other thread, so you can request
    *    that the call to {@link #awaitResponses} simply blocks
    *    and waits for the responses on the current thread.
    * @param first
    *    the first network call whose response we must wait.
    * @param second
    *    the second network call whose response we must wait.
    * @param remaining
    *    the remaining network calls whose responses we must wait.
    */
   public ConcurrentRequestHandler(boolean errorsFatal, boolean blockThread, SynchronousCompletionHandler first, SynchronousCompletionHandler second, SynchronousCompletionHandler...remaining) {
      // When errorsFatal is false, onSuccess still runs after failures, so it must handle
      // responses that never arrived.
      mErrorsFatal = errorsFatal;
      mBlockThread = blockThread;
      
      // At least two handlers are always required. A null varargs array counts as zero extra
      // handlers. For example, 3 remaining handlers give an array of 5.
      mHandlers = new SynchronousCompletionHandler[2 + ((remaining == null) ? 0 : remaining.length)];
      mHandlers[0] = first;
      mHandlers[1] = second;
      if (remaining != null) {
         // Extra handlers keep their given order after first and second, and that order is the
         // order they are awaited in.
         System.arraycopy(remaining, 0, mHandlers, 2, remaining.length);
      }
   }

   /**
    * Waits for all of the responses, either on the current
    * thread or on a newly started one.
    * @return
    *    the thread on which the responses are awaited.
    */
   public final Thread awaitResponses() {
      final Thread result;

      // Blocking runs every await on the caller's thread and returns only when done. Never choose
      // it on the Android main thread.
      if (mBlockThread) {
         mAwaitRunnable.run();
         result = Thread.currentThread();
      }
      else {
         // Returns right after starting the thread. Callers must not read responses until
         // onSuccess or onError has been called.
         result = new Thread(mAwaitRunnable);
         result.start();
      }

      return result;
   }

   /**
    * Implementors of this method should do something useful
    * with the data they got from the responses of their API
    * calls.
    * @throws Exception if there's any kind of trouble in
    *         processing the response.
    */
   abstract public void onSuccess() throws Exception;

   /**
    * Implementors of this method should determine what caused
    * the API call that the error came from to break the loop.
    * @param requestCausingFailure
    *    the API call that errored in nature.  IF THE ERROR
    *    WAS THROWN BY {@link #onSuccess}, THIS PARAMETER
    *    WILL BE NULL.
    * @param e 
    *    the Exception that caused the API call to break down
    *    (if it failed because of it)
    */
   abstract public void onError(SynchronousCompletionHandler requestCausingFailure, Exception e);
   
   private Runnable mAwaitRunnable = new Runnable() {

      public void run() {
         boolean overallError = false;
         
         // Handlers are awaited one after another, in array order, never in parallel.
         for (SynchronousCompletionHandler nextHandler : mHandlers) {
            try {
               nextHandler.awaitResponse();
            }
            catch (Exception e) {
               // A failure does not stop the loop. Every later handler is still awaited, and
               // onError may be called once per failing handler.
               ConcurrentRequestHandler.this.onError(nextHandler, e);
               overallError = true;
            }
         }

         // onSuccess is skipped only when some request failed and errorsFatal is true.
         if (!overallError || !mErrorsFatal) {
            try {
               ConcurrentRequestHandler.this.onSuccess();
            }
            catch (Exception e) {
               // A null handler tells onError that the failure came from onSuccess, not from a
               // request.
               ConcurrentRequestHandler.this.onError(null, e);
            }
         }
      }
   };

   private boolean mErrorsFatal;
   private boolean mBlockThread;
   private SynchronousCompletionHandler[] mHandlers;
}
