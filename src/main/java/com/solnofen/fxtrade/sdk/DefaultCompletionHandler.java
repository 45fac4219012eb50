package com.solnofen.fxtrade.sdk;

/**
 * Default implementation for the CompletionHandler interface expected
 * to be passed into most of {@link FxClient}'s API call execute methods.
 * Both callbacks are forwarded to the wrapped handler, if one was given,
 * and ignored otherwise.
 * @param <T>
 *    the type of the response.
 */
public class DefaultCompletionHandler<T> implements FxClient.CompletionHandler<T> {
   
   /**
    * Constructor used when no other, more detailed {@link FxClient.CompletionHandler}
    * is provided for callback notification.
    */
   public DefaultCompletionHandler() {
      // With no wrapped handler, both callbacks are silently dropped.
      mHandler = null;
   }
   
   /**
    * Constructor used when another, more detailed {@link FxClient.CompletionHandler}
    * is provided for callback notification.
    * @param handler
    *    the {@link FxClient.CompletionHandler} which will receive the forwarded notifications.
    */
   public DefaultCompletionHandler(FxClient.CompletionHandler<T> handler) {
      // handler may be null, which behaves like the no-argument constructor.
      mHandler = handler;
   }
   
   /** {@inheritDoc} */
   public void onSuccess(T response) {
      if (mHandler != null) {
         mHandler.onSuccess(response);
      }
   }

   /** {@inheritDoc} */
   public void onError(Exception e) {
      if (mHandler != null) {
         mHandler.onError(e);
      }
   }
   
   /** See the constructors for this object for details. */
   private final FxClient.CompletionHandler<T> mHandler;
}
