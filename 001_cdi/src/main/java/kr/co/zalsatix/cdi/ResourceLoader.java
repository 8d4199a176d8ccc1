/*
 * Maps a location string to a URL; ClassLoaderResourceLoader returns null when nothing is found.
 */
package kr.co.zalsatix.cdi;

import java.net.URL;

public interface ResourceLoader {

    URL getResource(String location);
}
