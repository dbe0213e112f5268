/*
 * Holds fixed endpoint strings: some are %s templates filled by String.format, while DIRECTURL
 * ends in "?" so callers can append a query.
 */
package org.calvelin.church

object Constants {
    // 통신 및 환경설정 CONST
    const val BASEURL = "https://church.app.example"
    const val TOKENSAVE = "https://church.app.example/membership/token.php?token=%s&os=%s&version=%s"

    const val DIRECTURL = Constants.BASEURL + "/directUrl.php?"
    const val VimeoBase = "https://player.vimeo.com/video/%s/config"
    const val PLAYSERVICE = "org.calvelin.church.audio.AudioService"


}
