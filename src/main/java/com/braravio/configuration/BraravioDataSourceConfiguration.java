/*
 * Builds the JPA setup for the repositories: a JDBC DataSource from injected connection
 * properties, a Hibernate entity manager factory over the com.braravio.entity package, and a
 * transaction manager bound to that factory. The repository annotation refers to the factory and
 * transaction manager by bean name, so those names must match the names on the bean methods.
 * Settings come from braravio.datasource properties, and those with a value after the colon may be
 * omitted.
 */
package com.braravio.configuration;

import java.util.HashMap;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(
		entityManagerFactoryRef="cabin4jEntityManagerFactory", 
		transactionManagerRef="cabin4jTransactionManager"
	)
public class BraravioDataSourceConfiguration {
	private static final Logger LOG = LoggerFactory.getLogger(BraravioDataSourceConfiguration.class);
	
	@Value("${braravio.datasource.driver}")
	private String driver;
	
	@Value("${braravio.datasource.url}")
	private String url;
	
	@Value("${braravio.datasource.username}")
	private String username;
	
	@Value("${braravio.datasource.password}")
	private String password;
	
	@Value("${braravio.datasource.hibernate.ddl-auto}")
	private String ddlAuto;
	
	/**
	 * When the property is absent, the value after the colon is used; every setting is kept as a
	 * string and passed to Hibernate as is.
	 */
	@Value("${braravio.datasource.hibernate.show-sql:false}")
	private String showSql;
	
	@Value("${braravio.datasource.hibernate.dialect}")
	private String dialect;
	
	@Value("${braravio.datasource.hibernate.enable_lazy_load_no_trans:true}")
	private String enable_lazy_load_no_trans;

	/**
	 * Lets Hibernate group up to 20 statements per JDBC batch by default.
	 */
	@Value("${braravio.datasource.hibernate.batch_size:20}") 
	private String batch_size;
	
	/**
	 * Pool settings reach Hibernate under hibernate.hikari keys; times are in milliseconds, so
	 * 30000 is 30 seconds and a maxLifetime of 2000000 is about 33 minutes.
	 */
	@Value("${braravio.datasource.hibernate.hikari.maximumPoolSize:100}")
	private String maximumPoolSize;
	
	@Value("${braravio.datasource.hibernate.hikari.connectionTimeout:30000}")
	private String connectionTimeout;
	
	@Value("${braravio.datasource.hibernate.hikari.idleTimeout:30000}")
	private String idleTimeout;
	
	@Value("${braravio.datasource.hibernate.hikari.minimumIdle:10}")
	private String minimumIdle;
	
	@Value("${braravio.datasource.hibernate.hikari.poolName:cabin4jconnectionpool}")
	private String poolName;
	
	@Value("${braravio.datasource.hibernate.hikari.maxLifetime:2000000}")
	private String maxLifetime;
	
	/**
	 * Names the connection provider class Hibernate loads, by default the HikariCP provider.
	 */
	@Value("${braravio.datasource.hibernate.connection.provider_class:org.hibernate.hikaricp.internal.HikariCPConnectionProvider}")
	private String provider_class;
	
	@Primary
	@Bean
	public DataSource braravioDataSource() {
		// DriverManagerDataSource opens a fresh connection for each request and does no pooling
		// itself.
		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName(driver);
		dataSource.setUrl(url);
		dataSource.setUsername(username);
		dataSource.setPassword(password);
		
		return dataSource;
	}
	
	@Primary
	@Bean(name="cabin4jEntityManagerFactory")
	public LocalContainerEntityManagerFactoryBean braravioEntityManagerFactory(EntityManagerFactoryBuilder builder) {
		
		LocalContainerEntityManagerFactoryBean em = new LocalContainerEntityManagerFactoryBean();
		// Inside a @Configuration class this call goes through Spring's proxy and returns the
		// singleton DataSource bean, not a new instance.
		em.setDataSource(braravioDataSource());
		em.setPackagesToScan(new String[] {"com.braravio.entity"});
		em.setPersistenceUnitName("cabin4jEntityManager");
		
		HibernateJpaVendorAdapter vendorAdapter = new HibernateJpaVendorAdapter();
		em.setJpaVendorAdapter(vendorAdapter);
		// The map is handed to Hibernate as JPA properties, so each key must be a Hibernate
		// property name.
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("hibernate.dialect", dialect);      
		properties.put("hibernate.show_sql", showSql);  
		properties.put("hibernate.hbm2ddl.auto", ddlAuto);
		properties.put("hibernate.enable_lazy_load_no_trans", enable_lazy_load_no_trans);
		properties.put("hibernate.jdbc.batch_size", batch_size);
		properties.put("hibernate.hikari.maximumPoolSize", maximumPoolSize);
		properties.put("hibernate.hikari.connectionTimeout", connectionTimeout);
		properties.put("hibernate.hikari.idleTimeout", idleTimeout);
		properties.put("hibernate.hikari.minimumIdle", minimumIdle);
		properties.put("hibernate.hikari.poolName", poolName);
		properties.put("hibernate.hikari.maxLifetime", maxLifetime);
		properties.put("hibernate.connection.provider_class", provider_class);
		// These hikari keys repeat the URL and credentials already set on the DataSource, under
		// the names the Hikari provider reads.
		properties.put("hibernate.hikari.jdbcUrl", url);
		properties.put("hibernate.hikari.username", username);
		properties.put("hibernate.hikari.password", password);
		
		em.setJpaPropertyMap(properties);
		
		return em;
	}
	
	@Primary
	@Bean(name="cabin4jTransactionManager")
	public PlatformTransactionManager braravioTransactionManager(
			@Qualifier("cabin4jEntityManagerFactory") EntityManagerFactory entityManagerFactory
			) {
		// The qualifier ties this manager to the cabin4jEntityManagerFactory bean defined above,
		// so repository transactions run on that factory.
		return new JpaTransactionManager(entityManagerFactory);
	}
}
