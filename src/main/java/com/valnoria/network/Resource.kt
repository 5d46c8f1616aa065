/*
 * Sorts an API result into sealed subclasses so callers can branch with when. create unwraps a
 * BaseResp: success with a non-empty list, or with data that is not a list, gives SuccessSource.
 * Success with an empty list gives EmptySource, and failure gives NotZeroSource with data, flag
 * and msg. Any other type counts as success. createNoBr makes the same choice for an already typed
 * BaseResp, and create(error) wraps a Throwable in ErrorSource.
 */
package com.valnoria.network

import com.valnoria.entity.BaseResp

sealed class Resource<out T:Any> {
    companion object {
        fun <T: Any> create(data:T):Resource<T>{
            return if (data is BaseResp<*>){
                // Unchecked cast that only retypes the response for the branches below.
                data as BaseResp<T>
                val returnData = data.data
                if (data.success){
                    when(returnData){
                        is List<*> -> if (returnData.size > 0) SuccessSource(data) else EmptySource(
                            data
                        )

                        else -> SuccessSource(data)

                    }
                }
                else{
                    // The code field receives the success flag, which is always false on this
                    // path.
                    NotZeroSource(data.data,data.success,data.msg)
                }


            }else{
                SuccessSource(data)
            }


        }

        fun <T: Any> create(error: Throwable):ErrorSource<T>{
            return ErrorSource(error)
        }

        fun <T: Any> createNoBr(data:BaseResp<T>):Resource<T>{


            // The whole response is wrapped, not only its data
            return if (data.success){
                // Null data becomes an empty string, so it takes the else branch and counts as
                // success.
                val returnData = data.data ?: ""
                when(returnData){
                    is List<*> -> if (returnData.size > 0) SuccessSource(data) as Resource<T> else EmptySource(
                        data
                    ) as Resource<T>

                    else -> SuccessSource(data) as Resource<T>
                }
            }
            else{
                NotZeroSource(data.data,data.success,data.msg)
            }
        }

    }


    data class SuccessSource<out T: Any>(val body: T):Resource<T>()

    data class EmptySource<out T: Any>(val body: T):Resource<T>()

    data class ErrorSource<out T: Any>(val e:Throwable):Resource<T>()

    data class NetTimeOUTSource<out T: Any>(val e: Throwable):Resource<T>()

    data class NotZeroSource<out T: Any>(val body: T?,val code:Boolean,val msg:String?):Resource<T>()


}
