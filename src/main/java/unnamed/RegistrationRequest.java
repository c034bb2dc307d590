/*
 * POST request that registers an account with a v1 body of fourteen key/value pairs read from a
 * builder. The builder is abstract, so a subclass creates it and passes the URL through the
 * protected constructor; chained setters fill its fields. dateOfBirth, siteUrl and invitationId
 * have no setter, and as private fields they can be written only from inside RegistrationRequest.
 */
package unnamed;

public class RegistrationRequest extends NrgsPostRequest {

		/**
		 * Each setter returns the base builder type, so a chain of calls loses any subclass type.
		 */
		public static abstract class RegistrationRequestBuilder {
			private String nickname;
			private String email;
			private String password;
			private String repeatPassword;
			private String dateOfBirth;
			private String countryCode;
			private String securityQuestion;
			private String securityAnswer;
			/**
			 * The four booleans default to false when their setters are never called and are
			 * autoboxed into the body as Boolean values.
			 */
			private boolean termsAccept;
			private boolean receiveEmail;
			private String confirmEmailPageUrl;
			private String siteUrl;
			private boolean dataPrivacyPolicyAccept;
			private boolean marketingProfilingAccept;
			private String invitationId;
	
			public RegistrationRequestBuilder setNickname(String nickname) {
				this.nickname = nickname;
				return this;
			}
	
			public RegistrationRequestBuilder setEmail(String email) {
				this.email = email;
				return this;
			}
	
			public RegistrationRequestBuilder setPassword(String password) {
				this.password = password;
				return this;
			}
	
			public RegistrationRequestBuilder setRepeatPassword(String repeatPassword) {
				this.repeatPassword = repeatPassword;
				return this;
			}
	
			public RegistrationRequestBuilder setCountryCode(String countryCode) {
				this.countryCode = countryCode;
				return this;
			}
	
			public RegistrationRequestBuilder setSecurityQuestion(String securityQuestion) {
				this.securityQuestion = securityQuestion;
				return this;
			}
	
			public RegistrationRequestBuilder setSecurityAnswer(String securityAnswer) {
				this.securityAnswer = securityAnswer;
				return this;
			}
	
			public RegistrationRequestBuilder setTermsAccept(boolean termsAccept) {
				this.termsAccept = termsAccept;
				return this;
			}
	
			public RegistrationRequestBuilder setReceiveEmail(boolean receiveEmail) {
				this.receiveEmail = receiveEmail;
				return this;
			}
	
			public RegistrationRequestBuilder setConfirmEmailPageUrl(String confirmEmailPageUrl) {
				this.confirmEmailPageUrl = confirmEmailPageUrl;
				return this;
			}
	
			public RegistrationRequestBuilder setDataPrivacyPolicyAccept(boolean dataPrivacyPolicyAccept) {
				this.dataPrivacyPolicyAccept = dataPrivacyPolicyAccept;
				return this;
			}
	
			public RegistrationRequestBuilder setMarketingProfilingAccept(boolean marketingProfilingAccept) {
				this.marketingProfilingAccept = marketingProfilingAccept;
				return this;
			}
	
			public String getNickname() {
				return nickname;
			}
	
			public String getPassword() {
				return password;
			}
	
			/**
			 * Exposes invitationId, which has no setter; a non-null value becomes the invitation
			 * cookie in the request constructor.
			 */
			public String getInvitationId() {
				return invitationId;
			}
		}

		/**
		 * Reads the builder's private fields directly; null fields are placed in the body array as
		 * they are.
		 */
		protected RegistrationRequest(String url, RegistrationRequestBuilder builder) {
			super(url, "v1", new Object[]{
					"nickname", builder.nickname,
					"email", builder.email,
					"password", builder.password,
					"repeatPassword", builder.repeatPassword,
					"dateOfBirth", builder.dateOfBirth,
					"countryCode", builder.countryCode,
					"securityQuestion", builder.securityQuestion,
					"securityAnswer", builder.securityAnswer,
					"termsAccept", builder.termsAccept,
					"receiveEmail", builder.receiveEmail,
					"confirmEmailPageUrl", builder.confirmEmailPageUrl,
					"siteUrl", builder.siteUrl,
					"dataPrivacyPolicyAccept", builder.dataPrivacyPolicyAccept,
					"marketingProfilingAccept", builder.marketingProfilingAccept
			});

			// With an invitation id the request gets a Cookie header X-gt-invitation=<id>; without
			// one no cookie is set.
			if (builder.invitationId != null) {
				addHeader("Cookie", "X-gt-invitation=" + builder.invitationId);
			}
		}
    
}
