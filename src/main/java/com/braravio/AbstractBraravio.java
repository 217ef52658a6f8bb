package com.braravio;

import com.braravio.filters.BraravioEntityAccessFilter;
import com.braravio.filters.BraravioURLPermitFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@EnableAsync
@EnableScheduling
public abstract class AbstractBraravio implements WebMvcConfigurer {

  @Bean
  public BraravioEntityAccessFilter braravioEntityAccessFilter() {
    return new BraravioEntityAccessFilter();
  }

  @Bean
  public BraravioURLPermitFilter braravioURLPermitFilter() {
    return new BraravioURLPermitFilter();
  }

  @Override
  public void addInterceptors(InterceptorRegistry registry) {
    // Registered first, so on /type paths its preHandle runs before the entity access filter's.
    registry.addInterceptor(braravioURLPermitFilter()).addPathPatterns("/**");
    registry.addInterceptor(braravioEntityAccessFilter()).addPathPatterns("/type", "/type/*");
  }
}
