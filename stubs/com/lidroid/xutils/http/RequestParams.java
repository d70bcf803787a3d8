/* Stand-in for xUtils 2's RequestParams (no registry serves xUtils): the app only constructs it. */
package com.lidroid.xutils.http;

public class RequestParams {
}
