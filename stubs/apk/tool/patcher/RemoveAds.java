// Stand-in for outside patch code that no registry serves. The screens call Zero() after building
// their ad block; here it does nothing.
package apk.tool.patcher;

public class RemoveAds {

    public static void Zero() {
    }
}
