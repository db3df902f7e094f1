/*
 * Holds the saved path and error text shared by every DownloadFileFromURLTask2.
 */
@file:JvmName("DownloadFileFromURLTask2Kt")

package com.oblaro.academiaanantu.FastNetworking

lateinit var task2OutputPath: String
lateinit var task2Error: String
