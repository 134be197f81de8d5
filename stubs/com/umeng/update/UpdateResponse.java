// Stand-in for Umeng update's UpdateResponse (not served by any registry).
package com.umeng.update;

public class UpdateResponse {
}
