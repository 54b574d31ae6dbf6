// Stand-in for the Xiaomi store's update details; the stand-in never has an update to describe.
package com.xiaomi.market.sdk;

public class UpdateResponse {
}
