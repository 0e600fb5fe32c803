/*
 * Declares an empty generic base type; ServerConfig passes an empty array of it to
 * WebAsyncTask.execute.
 */
package com.veltetro.istar.weather;

public abstract class ApiRequest<E, T> {

	

}
