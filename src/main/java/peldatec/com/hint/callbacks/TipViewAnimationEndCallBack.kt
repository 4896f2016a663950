/*
 * Non-open class whose one method takes an Int visibility and does nothing.
 */
package peldatec.com.hint.callbacks

class TipViewAnimationEndCallBack {

    fun animationEnd(visibility: Int) {
    }
}
