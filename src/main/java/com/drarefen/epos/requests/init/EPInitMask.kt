package com.drarefen.epos.requests.init

import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.requests.init.parser.InitActiveProtocolsParser
import com.drarefen.epos.requests.init.parser.InitAvailableProtocolParser
import com.drarefen.epos.requests.init.parser.InitEndUserParser
import com.drarefen.epos.requests.init.parser.InitGatewayVersionParser
import com.drarefen.epos.requests.init.parser.InitGatewaysParser
import com.drarefen.epos.requests.init.parser.InitParserRunnable
import com.drarefen.epos.requests.init.parser.InitPartnerOffersParser
import com.drarefen.epos.requests.init.parser.InitSetupParser
import com.drarefen.epos.requests.init.runnable.InitRequestRunnable
import com.drarefen.epos.requests.init.runnable.activeProtocols.InitActiveProtocolsRequestRunnable
import com.drarefen.epos.requests.init.runnable.availableProtocol.InitAvailableProtocolRequestRunnable
import com.drarefen.epos.requests.init.runnable.endUser.InitEndUserRequestRunnable
import com.drarefen.epos.requests.init.runnable.gatewayVersion.InitGatewayVersionRequestRunnable
import com.drarefen.epos.requests.init.runnable.gateways.InitGatewaysRequestRunnable
import com.drarefen.epos.requests.init.runnable.partnerOffers.InitPartnerOffersRequestRunnable
import com.drarefen.epos.requests.init.runnable.setup.InitSetupRequestRunnable
import kotlin.reflect.KClass

/**
 * One part of the data loaded after a login: the request that fetches it ([runnable]), the parser
 * that fills the managers with the answer ([parser]) and the name under which the answer is
 * cached ([cacheFileName]). In demo mode the answer is read from the asset
 * `<prefix>/<cacheFileName>.json`.
 *
 * [Gateways] is loaded first on every login, before the other parts: they need the current
 * gateway.
 *
 * @param appInitMask the part of [InitManager.AppInitMask] it loads
 * @param cacheable TRUE when the answer may be cached without being named in the cache mask
 */
enum class EPInitMask(
    val appInitMask: InitManager.AppInitMask,
    val parser: KClass<out InitParserRunnable>,
    val runnable: KClass<out InitRequestRunnable>,
    val cacheFileName: String,
    private val cacheable: Boolean
) {
    Gateways(InitManager.AppInitMask.Gateways, InitGatewaysParser::class, InitGatewaysRequestRunnable::class, "gateways", false),
    Setup(InitManager.AppInitMask.Setup, InitSetupParser::class, InitSetupRequestRunnable::class, "setup", false),
    EndUser(InitManager.AppInitMask.EndUser, InitEndUserParser::class, InitEndUserRequestRunnable::class, "enduser", false),
    AvailableProtocol(InitManager.AppInitMask.AvailableProtocol, InitAvailableProtocolParser::class, InitAvailableProtocolRequestRunnable::class, "availableProtocols", true),
    ActiveProtocols(InitManager.AppInitMask.ActiveProtocols, InitActiveProtocolsParser::class, InitActiveProtocolsRequestRunnable::class, "activeProtocols", true),
    GatewayVersion(InitManager.AppInitMask.GatewayVersion, InitGatewayVersionParser::class, InitGatewayVersionRequestRunnable::class, "gatewayVersion", true),
    PartnerOffers(InitManager.AppInitMask.PartnerOffers, InitPartnerOffersParser::class, InitPartnerOffersRequestRunnable::class, "partnerOffers", true);

    fun canCache(): Boolean = cacheable

    companion object {

        @JvmStatic
        fun getMaskFrom(appInitMask: InitManager.AppInitMask): EPInitMask? =
            values().firstOrNull { it.appInitMask == appInitMask }
    }
}
