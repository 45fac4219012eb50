// Stand-in for Firebase's Kotlin entry point (com.google.firebase.ktx.Firebase; not served by Maven
// Central): the receiver of the ktx extension properties such as Firebase.remoteConfig.
package com.google.firebase.ktx

object Firebase
