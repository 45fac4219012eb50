/*
 * Wraps Flaker: install sets it up for a Context, and interceptor exposes a lazily built
 * FlakerInterceptor as an OkHttp Interceptor that passes each chain to it.
 */
package com.solnofen.fxtrade.feature.networksimulator

import android.content.Context
import okhttp3.Interceptor
import unnamed.Flaker
import unnamed.FlakerInterceptor
import unnamed.StaticFactory

object NetworkSimulator {
  @StaticFactory
  @JvmStatic
  fun install(context: Context) = Flaker.install(context)

  private val flakerInterceptor: Interceptor by lazy { FlakerInterceptor.Builder().build() }
  val interceptor by lazy { Interceptor { chain -> flakerInterceptor.intercept(chain) } }
}
