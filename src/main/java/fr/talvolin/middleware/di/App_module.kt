/*
 * Registers the repository layer with Koin, binding each repository interface to one shared
 * implementation. Each implementation gets its constructor argument from the container by type.
 * The repository module and the remote data source module are grouped so they can be loaded
 * together.
 */
package fr.talvolin.middleware.di

import fr.talvolin.middleware.repository.account.AccountRepository
import fr.talvolin.middleware.repository.account.AccountRepositoryImpl
import fr.talvolin.middleware.repository.device.DeviceRepository
import fr.talvolin.middleware.repository.device.DeviceRepositoryImpl
import fr.talvolin.middleware.repository.execution.ExecutionRepository
import fr.talvolin.middleware.repository.execution.ExecutionRepositoryImpl
import fr.talvolin.middleware.repository.gateway.GatewayRepository
import fr.talvolin.middleware.repository.gateway.GatewayRepositoryImpl
import fr.talvolin.middleware.repository.referential.ReferentialRepository
import fr.talvolin.middleware.repository.referential.ReferentialRepositoryImpl
import fr.talvolin.middleware.repository.setup.SetupRepository
import fr.talvolin.middleware.repository.setup.SetupRepositoryImpl
import fr.talvolin.middleware.repository.token.TokenRepository
import fr.talvolin.middleware.repository.token.TokenRepositoryImpl
import fr.talvolin.middleware.repository.validation.ValidationRepository
import fr.talvolin.middleware.repository.validation.ValidationRepositoryImpl
import fr.talvolin.middleware.repository.zones.ZonesRepository
import fr.talvolin.middleware.repository.zones.ZonesRepositoryImpl
import org.koin.dsl.module

/**
 * single keeps one instance per container, built on first request; because it is registered under
 * the interface type, asking for the Impl class itself finds nothing.
 */
val repositoryModule = module {
    // get() resolves the constructor argument by its declared type when the instance is created;
    // if no loaded module provides it, that first request fails.
    single<AccountRepository> { AccountRepositoryImpl(get()) }
    single<DeviceRepository> { DeviceRepositoryImpl(get()) }
    single<ExecutionRepository> { ExecutionRepositoryImpl(get()) }
    single<GatewayRepository> { GatewayRepositoryImpl(get()) }
    single<ReferentialRepository> { ReferentialRepositoryImpl(get()) }
    single<SetupRepository> { SetupRepositoryImpl(get()) }
    single<TokenRepository> { TokenRepositoryImpl(get()) }
    single<ValidationRepository> { ValidationRepositoryImpl(get()) }
    single<ZonesRepository> { ZonesRepositoryImpl(get()) }
}

/**
 * Loading both modules together lets get() calls in one see definitions from the other.
 */
val atlanticModules = listOf(
    repositoryModule,
    remoteDataSourceModule
)
