// Stand-in for the ad SDK's video callback (an ad service, not served): d no fill, e about to show,
// f finished.
package com.ayetstudios.publishersdk.interfaces;

public interface g_2 {
    void d();

    void e();

    void f();
}
