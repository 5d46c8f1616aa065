/*
 * Exception whose message is the text passed to its constructor.
 */
package com.valnoria.network

class ServerMsgError(msg:String):Exception(msg){


}
