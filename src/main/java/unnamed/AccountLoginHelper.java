package unnamed;

/**
 * The login, registration and profile use cases under the name the states call them by: {@link LoginUseCases}.
 */
public class AccountLoginHelper extends LoginUseCases {
}
