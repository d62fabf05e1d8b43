/*
 * Spring configuration that turns on Spring MVC and Swagger 2 documentation and scans
 * com.base.controller.api for components. It exposes one Docket bean whose descriptive metadata
 * comes from apiInfo.
 */
package com.base.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Configuration
@EnableSwagger2
@EnableWebMvc
@ComponentScan(basePackages = "com.base.controller.api")
public class swagger {


    /**
     * Registered as a bean so springfox can use it as the Swagger 2 documentation definition.
     */
    @Bean
    public Docket customDocket()
    {
        return new Docket(DocumentationType.SWAGGER_2).apiInfo(apiInfo());
    }

    private ApiInfo apiInfo(){//这部分的信息在界面会显示
        Contact contact = new Contact("---", "https://github.com/", "--@live.cn");
        // Title and description both read "front-end API interfaces", and the version is a fixed
        // string that is not read from the build.
        return new ApiInfoBuilder()
                .title("前台API接口")
                .description("前台API接口")
                .contact(contact)
                .version("1.0.0")
                .build();
    }

}
