// Stand-in for the myTarget ads SDK's custom targeting parameters (com.my.target.common, not served
// here): no ad request is ever made, so it holds nothing.
package com.my.target.common

class CustomParams
