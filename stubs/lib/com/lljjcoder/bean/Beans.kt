// Stand-in for the lljjcoder city picker (com.lljjcoder.bean): a picked province, city and district (id = adcode).
package com.lljjcoder.bean

class ProvinceBean(val name: String, val id: String)

class CityBean(val name: String, val id: String)

class DistrictBean(val name: String, val id: String)
