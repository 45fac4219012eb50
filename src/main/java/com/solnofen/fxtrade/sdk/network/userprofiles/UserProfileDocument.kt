/*
 * Returns a builder step that sets one boolean on the current node.
 */
package com.solnofen.fxtrade.sdk.network.userprofiles

fun getBooleanUpdate(fieldName:String, value:Boolean): (UserProfile.ProfileBuilder) -> UserProfile.ProfileBuilder = { builder -> builder.setBoolean(fieldName, value) }
