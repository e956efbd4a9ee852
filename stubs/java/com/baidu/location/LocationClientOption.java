// Stand-in for the Baidu location SDK (a device service): location options, kept only as a value.
package com.baidu.location;

public class LocationClientOption {
}
