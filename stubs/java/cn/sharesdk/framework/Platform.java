/*
 * Stand-in for the share service's platform (cn.sharesdk.framework.Platform): the target a share
 * went to. The stand-in share dialog has one target, named by getName.
 */
package cn.sharesdk.framework;

public class Platform {
    public String getName() {
        return "ShareDialog";
    }
}
