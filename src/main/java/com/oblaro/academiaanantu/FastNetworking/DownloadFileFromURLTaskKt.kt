/*
 * Holds the saved path and error text shared by every DownloadFileFromURLTask.
 */
@file:JvmName("DownloadFileFromURLTaskKt")

package com.oblaro.academiaanantu.FastNetworking

lateinit var taskOutputPath: String
lateinit var taskError: String
